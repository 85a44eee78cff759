document.body.insertAdjacentHTML("beforeend", "<p>资源版本 2</p>");
